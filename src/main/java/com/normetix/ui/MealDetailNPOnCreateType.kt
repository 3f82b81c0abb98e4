/*
 * Gson type token that keeps the nullable MealsDTO type for deserialisation.
 */
package com.normetix.ui

import com.google.gson.reflect.TypeToken
import com.normetix.util.dto.MealsDTO

class MealDetailNPOnCreateType : TypeToken<MealsDTO?>()
