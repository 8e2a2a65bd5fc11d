/*
 * Holds a permission group's display label and description, as built by getGroupItems.
 */
package com.common.game.utils

class PermissionGroupItem(val label: String, val desc: String)
