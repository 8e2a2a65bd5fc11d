package com.tornetra.animal_elimination.http.bean

// Quiz levels read from the assets audit_clean_animal.json and audit_count_animal.json.

/** Find the animal: urls are the pictures, rightIndex the zero-based right one, desc the explanation. */
class CleanAnimalData(val name: String?, val urls: MutableList<String>, val rightIndex: Int, val desc: String?)

/** Count the animals: urls are the pictures (4, 6 or 9), rightCount the right count. */
class CountAnimalData(val name: String?, val urls: MutableList<String>, val rightCount: Int)
