/*
 * Gson TypeToken subclass that keeps the nullable MealsDTO type at runtime.
 */
package com.normetix.ui

import com.google.gson.reflect.TypeToken
import com.normetix.util.dto.MealsDTO

class MealDetailOnCreateType1 : TypeToken<MealsDTO?>()
