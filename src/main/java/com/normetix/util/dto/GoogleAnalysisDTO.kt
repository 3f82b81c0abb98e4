/*
 * Pairs a date string with an integer value, and both are set only through the constructor.
 */
package com.normetix.util.dto

class GoogleAnalysisDTO(var date: String, var value: Int)
