/*
 * Gson type token for deserialising a nullable list of nullable MealsDTO.Unit entries.
 */
package com.normetix.ui

import com.google.gson.reflect.TypeToken
import com.normetix.util.dto.MealsDTO

class MealDetailNPInitViewType : TypeToken<java.util.ArrayList<MealsDTO.Unit?>?>()
