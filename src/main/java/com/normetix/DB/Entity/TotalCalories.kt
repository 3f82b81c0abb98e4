package com.normetix.DB.Entity

/**
 * Result row of UserWorkoutDAO.getTotalCalories.
 */
data class TotalCalories(var totalCalories: Double)
