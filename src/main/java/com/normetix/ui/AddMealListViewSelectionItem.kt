package com.normetix.ui

import com.normetix.util.dto.MealsDTO

/**
 * One row of AddMeal2's food list: a food unit.
 */
class AddMealListViewSelectionItem(val unit: MealsDTO.Unit)
