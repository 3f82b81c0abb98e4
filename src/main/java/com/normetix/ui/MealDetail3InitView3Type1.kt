/*
 * Gson TypeToken subclass that keeps ArrayList<MealsDTO.Unit?>? available at runtime.
 */
package com.normetix.ui

import com.google.gson.reflect.TypeToken
import com.normetix.util.dto.MealsDTO
import java.util.ArrayList

class MealDetail3InitView3Type1 : TypeToken<ArrayList<MealsDTO.Unit?>?>()
