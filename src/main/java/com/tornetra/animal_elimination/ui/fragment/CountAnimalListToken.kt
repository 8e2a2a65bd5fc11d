/*
 * Gives Gson the generic list type for parsing counting levels.
 */
package com.tornetra.animal_elimination.ui.fragment

import com.google.gson.reflect.TypeToken
import com.tornetra.animal_elimination.http.bean.CountAnimalData

internal class CountAnimalListToken : TypeToken<List<CountAnimalData>>() {}
