package uk.zalvero.habitspro.api

/**
 * One entry of the content list, filled from the server's JSON by Retrofit's converter.
 */
class Item {
    var title: String = ""
    var shortDescription: String = ""
    var uri: String = ""
    var link: String = ""
    var linkName: String = ""
    var platforms: List<String> = emptyList()
}
