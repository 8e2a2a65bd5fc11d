/*
 * Holds one permission's display label and description, as built by getPermissionItems.
 */
package com.common.game.utils

class PermissionItem(val label: String, val desc: String)
