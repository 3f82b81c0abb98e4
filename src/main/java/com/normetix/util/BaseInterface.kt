package com.normetix.util

/**
 * Marks the app's base screens, adapters and helpers; it declares no members.
 */
interface BaseInterface
