/*
 * Holds a post type, title, post data and count as mutable nullable properties set from the
 * constructor arguments.
 */
package smf.kupiavto.model

class LentaParentModel(typePost: Int, titlePost: String?, postData: PostDataModel?, countPost: Int?) {

    var countPost : Int? = 0
    var typePost: Int? = 0
    var titlePost: String? = ""
    var postData: PostDataModel? = null

    /**
     * Runs after the property initializers, so the default values are replaced at construction and
     * typePost always starts non-null.
     */
    init {
        this.typePost = typePost
        this.titlePost = titlePost
        this.postData = postData
        this.countPost = countPost
    }

}
