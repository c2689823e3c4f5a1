/*
 * Turns a trait value, expected on a 0-to-1 scale, into an Android drawable resource ID for one
 * creature part or the background. Each method builds an eleven-entry ID table ordered from low to
 * high value and passes it to TextureIfCounter.getTexture, which picks the entry whose 0.1-wide
 * band holds the value. The methods share no state and can be called in any order; to change the
 * image for a range, edit the matching array position.
 */
package com.jaldetor.ultimatepredator;

public class TextureGetter {

    //head
    public static int getHead(double headType) {
        // Position i serves values in the band around i/10, so 0.32 falls in [0.25, 0.35) and
        // returns head21, the fourth entry; every table here needs at least eleven entries or
        // getTexture throws ArrayIndexOutOfBoundsException for values of 0.95 and above.
        int[] head = {R.drawable.head12, R.drawable.head29, R.drawable.head14,R.drawable.head21,
                R.drawable.head45, R.drawable.head23, R.drawable.head44, R.drawable.head22,
                R.drawable.head26, R.drawable.head25, R.drawable.head24};
        return TextureIfCounter.getTexture(head, headType);
    }

    //back leg
    public static int getBackLeg(double backLegType) {
        int[] backLeg = {R.drawable.back22, R.drawable.back16, R.drawable.back21,R.drawable.back8,
                R.drawable.back32, R.drawable.back27, R.drawable.back12, R.drawable.back13,
                R.drawable.back34, R.drawable.back11, R.drawable.back44};
        return TextureIfCounter.getTexture(backLeg, backLegType);
    }

    //front leg
    public static int getFrontLeg(double frontLegType) {
        int[] frontLeg = {R.drawable.front22, R.drawable.front16, R.drawable.front21,R.drawable.front8,
                R.drawable.front32, R.drawable.front27, R.drawable.front12, R.drawable.front13,
                R.drawable.front34, R.drawable.front11, R.drawable.front44};
        return TextureIfCounter.getTexture(frontLeg, frontLegType);
    }

    //tail
    public static int getTail(double tailLength) {
        // Repeated IDs make several bands share an image: tail3 covers values below 0.15 and again
        // from 0.35 to 0.45, and tail4 covers 0.75 to 0.95.
        int[] tail = {R.drawable.tail3, R.drawable.tail3, R.drawable.tail7, R.drawable.tail9, R.drawable.tail3,
                R.drawable.tail1, R.drawable.tail0, R.drawable.tail8,
                R.drawable.tail4,R.drawable.tail4, R.drawable.tail6};
        return TextureIfCounter.getTexture(tail, tailLength);
    }

    //body
    public static int getBody(double bodyArmorHair, double bodyFat) {
        int[] body = {R.drawable.body19, R.drawable.body17, R.drawable.body13, R.drawable.body18,
                R.drawable.body10, R.drawable.body20, R.drawable.body16, R.drawable.body12,
                R.drawable.body15, R.drawable.body14, R.drawable.body11};
        return TextureIfCounter.getTexture(body, bodyArmorHair);
    }

    //beak
    public static int getBeak(double beakTooth) {
        int[] beak = {R.drawable.nose27, R.drawable.nose8, R.drawable.nose18, R.drawable.nose13,
                R.drawable.nose15, R.drawable.nose9, R.drawable.nose20, R.drawable.nose33,
                R.drawable.nose16, R.drawable.nose19, R.drawable.nose11};
        return TextureIfCounter.getTexture(beak, beakTooth);
    }

    //ear
    public static int getEar(double earSize) {
        int[] ear = {R.drawable.ear10, R.drawable.ear23, R.drawable.ear12, R.drawable.ear19,
                R.drawable.ear22, R.drawable.ear21, R.drawable.ear15, R.drawable.ear14,
                R.drawable.ear16, R.drawable.ear30, R.drawable.ear17};
        return TextureIfCounter.getTexture(ear, earSize);
    }
    public static int getHorne(double hornesSize){
        // Values below 0.25 get R.drawable.empty, and from 0.25 up the four images horne21 to
        // horne24 run twice in the same order, so 0.3 and 0.7 both give horne21.
        int[] imagesIdsHorneSize= {R.drawable.empty,R.drawable.empty, R.drawable.empty, R.drawable.horne21, R.drawable.horne22,
                R.drawable.horne23, R.drawable.horne24,R.drawable.horne21, R.drawable.horne22,
                R.drawable.horne23, R.drawable.horne24};
        return TextureIfCounter.getTexture(imagesIdsHorneSize, hornesSize);
    }

    public static int getHornes(double horneSize) {
        // This table gives R.drawable.empty below 0.05 and again from 0.25 to 0.65, with horne10
        // and horne11 in between and horne11b from 0.65 up.
        int[] imagesIdsH = {R.drawable.empty, R.drawable.horne10, R.drawable.horne11, R.drawable.empty, R.drawable.empty,
                R.drawable.empty, R.drawable.empty, R.drawable.horne11b, R.drawable.horne11b, R.drawable.horne11b, R.drawable.horne11b};
        return TextureIfCounter.getTexture(imagesIdsH, horneSize);
    }
    public static int getNoseEnd(double noseSmell){
        int[] imagesIdsNoseEnd = {R.drawable.noseend1, R.drawable.noseend1, R.drawable.noseend6, R.drawable.noseend1, R.drawable.noseend4,
                R.drawable.noseend5, R.drawable.noseend8, R.drawable.noseend9,R.drawable.noseend7, R.drawable.noseend9,
                R.drawable.noseend9};
        return TextureIfCounter.getTexture(imagesIdsNoseEnd,noseSmell);
    }

    public static int getEyeSize(double eyeSize) {
        int[] imagesIdsEye = {R.drawable.eye16, R.drawable.eye20, R.drawable.eye15,R.drawable.eye17,
                R.drawable.eye14,R.drawable.eye28,R.drawable.eye24, R.drawable.eye19,
                R.drawable.eye22,R.drawable.eye18, R.drawable.eye21};
        return TextureIfCounter.getTexture(imagesIdsEye, eyeSize);
    }

    public static int getBackground(double colorType){
        // The first three entries are the same, so every colorType below 0.25, negatives included,
        // gets bg_greenblue, while 0.95 and above gets bg_white.
        int[] imagesIdsBackground= {R.drawable.bg_greenblue,R.drawable.bg_greenblue, R.drawable.bg_greenblue,
                R.drawable.bg_blue, R.drawable.bg_violet,
                R.drawable.bg_red,R.drawable.bg_brown, R.drawable.bg_orange,
                R.drawable.bg_yellow,
                R.drawable.bg_yellowgreen, R.drawable.bg_white};
        return TextureIfCounter.getTexture(imagesIdsBackground, colorType);


    }


}
