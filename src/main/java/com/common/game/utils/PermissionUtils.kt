/*
 * Declares an empty PermissionUtils class with no members.
 */
package com.common.game.utils

class PermissionUtils
