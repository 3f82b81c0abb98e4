/*
 * A Gson type token for UserDTO, so Gson can read JSON into that type.
 */
package com.normetix.ui

import com.google.gson.reflect.TypeToken
import com.normetix.dto.UserDTO

class SignUpBasicUserDtoType : TypeToken<UserDTO>()
