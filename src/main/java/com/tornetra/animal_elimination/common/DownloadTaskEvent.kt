package com.tornetra.animal_elimination.common

/** A download task event on the EventBus: [what] (1 download an app) and the task. */
class DownloadTaskEvent(val what: Int, val task: Any?)
