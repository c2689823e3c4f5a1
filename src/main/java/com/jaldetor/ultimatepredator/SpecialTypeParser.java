package com.jaldetor.ultimatepredator;

/**
 * Parses body data that are non linear, such as beak types.
 */
public class SpecialTypeParser {

    /**
     * For extracting beak type specific non-linear data.
     *
     * @param parameterId Parameter enum ID
     * @param ind         An individual
     * @return Non-linear influence
     */
    public static double getParameterFromBeakType(Parameter parameterId, Individual ind) {
        // The beak entry sits at index 0 of mInfoDataList and is mapped into [0,1] first. Each
        // branch passes its own optimal value for that parameter.
        double x = FitnessFunction.infodataToInterval01(ind.mInfoDataList[Individual.BEAK_TYPE_PARAMETER]);
        double returnVal = 0;
        if (parameterId == Parameter.GRAB) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(x, 0.9);
        } else if (parameterId == Parameter.BITE) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(x, 0.8);
        } else if (parameterId == Parameter.FISH) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(x, 1.0);
        } else if (parameterId == Parameter.FRUIT) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(x, 0.6);
        } else if (parameterId == Parameter.LEAVES) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(x, 0.3);
        }
        // Any parameter not handled above returns 0, so the beak has no influence on it.
        return returnVal;
    }

    /**
     * For extracting nose type specific non-linear data.
     *
     * @param parameterId Parameter enum ID
     * @param ind         An individual
     * @return Non-linear influence
     */
    public static double getParameterFromNoseType(Parameter parameterId, Individual ind) {
        // The nose entry sits at index 4. GRAB and BITE use identical arguments, and all other
        // parameters get 0.
        double val = FitnessFunction.infodataToInterval01(ind.mInfoDataList[Individual.NOSE_LENGTH_PARAMETER]);
        double returnVal = 0;
        if (parameterId == Parameter.GRAB) {
            returnVal = FitnessFunction.optimalBetweenAB(0.5, 0.3, val);
        } else if (parameterId == Parameter.BITE) {
            returnVal = FitnessFunction.optimalBetweenAB(0.5, 0.3, val);
        }
        return returnVal;
    }

    /**
     * For extracting tail type specific non-linear data.
     *
     * @param parameterId Parameter enum ID
     * @param ind         An individual
     * @return Non-linear influence
     */
    public static double getParameterFromTailType(Parameter parameterId, Individual ind) {
        // The tail entry sits at index 11. Parameters other than the three climbing and swimming
        // ones get 0.
        double val = FitnessFunction.infodataToInterval01(ind.mInfoDataList[Individual.TAIL_LENGTH_PARAMETER]);
        double returnVal = 0;
        if (parameterId == Parameter.ROCKCLIMBING) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(val, 0.1);
        } else if (parameterId == Parameter.TREECLIMBING) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(val, 0.0);
        } else if (parameterId == Parameter.SWIMMING) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(val, 0.5);
        }
        return returnVal;
    }

    /**
     * For extracting claw type specific non-linear data.
     *
     * @param parameterId Parameter enum ID
     * @param ind         An individual
     * @return Non-linear influence
     */
    public static double getParameterFromClawType(Parameter parameterId, Individual ind) {
        // The claw entry sits at index 15. SPEED is scored against a range, while the other
        // parameters use a single optimal value. Unhandled parameters get 0.
        double claw01 = FitnessFunction.infodataToInterval01(ind.mInfoDataList[Individual.CLAW_PARAMETER]);
        double returnVal = 0;
        if (parameterId == Parameter.SPEED) {
            returnVal = FitnessFunction.optimalBetweenAB(0.4, 0.6, claw01);
        } else if (parameterId == Parameter.DEFENCE) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(claw01, 0.8);
        } else if (parameterId == Parameter.ATTACK) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(claw01, 0.2);
        } else if (parameterId == Parameter.ROCKCLIMBING) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(claw01, 1.0);
        } else if (parameterId == Parameter.TREECLIMBING) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(claw01, 0.0);
        } else if (parameterId == Parameter.DESERT) {
            returnVal = FitnessFunction.convertOptimalValueToFitness(claw01, 1.0);
        }
        return returnVal;
    }
}
