package com.tornetra.animal_elimination.utils

/** Another name of [DisplayUtils]. */
typealias ScreenUtils = DisplayUtils
