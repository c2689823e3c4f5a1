package com.jaldetor.ultimatepredator;

// Internal enum for affect of bonus parts
enum Parameter {
    /**
     * Each constant names an effect that SpecialTypeParser can compute.
     */
    GRAB,
    BITE,
    FISH,
    FRUIT,
    LEAVES,
    SPEED,
    SWIMMING,
    ATTACK,
    DEFENCE,
    ROCKCLIMBING,
    TREECLIMBING,
    DESERT,
    AGILITY
}
