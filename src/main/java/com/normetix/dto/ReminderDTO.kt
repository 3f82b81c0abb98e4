/*
 * Keeps reminder settings for water, weight, meals and walks as plain mutable fields, with on/off
 * flags beside the times and counts they apply to, and has no JSON annotations.
 */
package com.normetix.dto

class ReminderDTO {
    var isWaterReminderOn = false
    var waterIntervalEvery:Int = 0
    var waterIntervalIndex:Int = 0
    var waterInterval:Int = 0
    var waterStartRT : Long =  0
    var waterEndRT : Long = 0

    var isWeightReminderOn = false
    var isRemindMeOnceAtROn = false
    var isRemindMeEveryROn = false
    var isRemindMeEveryOnceInWeekWeight = false
    var isRemindMeEveryOnceInMonthWeight = false

    /**
     * The day name and its index start as a matching pair, so a change to one should be mirrored
     * in the other.
     */
    var weightReminderOnceInWeek = "Sunday"
    var weightReminderOnceInWeekIndex = 1;
    var weightReminderOnceInMonth = 30
    var walkReminderOnce:Long = 0

    /**
     * Water reminders start with a count of 5 and a 30-minute spacing.
     */
    var waterRemindMeRTimes : Int = 5;
    var waterRemindMeInEveryMins : Int = 30;
    var waterReminderOnce : Long = 0;
    var breakFastRT : Long =0
    var lunchRT : Long =0
    var morningSnackRT : Long = 0
    var eveningSnackRT : Long=0
    var dinnerRT : Long = 0

    var isMealReminderOn : Boolean = false
    var isBreakFastROn : Boolean = false
    var isLunchROn : Boolean = false
    var isMorningSnackROn : Boolean = false
    var isEveningSnackROn : Boolean = false
    var isDinnerROn : Boolean = false

    var isWalkReminderOn : Boolean = false
    var isRemindWalkMeOnceAtROn: Boolean = false
    var isRemindMeRTimes : Boolean = false
}
