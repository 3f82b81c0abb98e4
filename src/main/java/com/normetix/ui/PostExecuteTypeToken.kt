/*
 * Gson TypeToken subclass that captures ArrayList<MealsDTO.Unit> so the list's element type is
 * known when parsing.
 */
package com.normetix.ui

import com.google.gson.reflect.TypeToken
import com.normetix.util.dto.MealsDTO

internal class PostExecuteTypeToken : TypeToken<ArrayList<MealsDTO.Unit>>()
