/*
 * Rule is an ActiveAndroid model stored in the rules table. Its questions are held in memory as a
 * list, while the dbQuestions column holds their stored string form.
 */
package com.gardafen.members.sdk.data

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

@Table(name = "rules")
data class Rule(
    @Column(name = "type")
    var type: String? = null,
    @Column(name = "score")
    var score: Int? = null,
    @Column(name = "comparator")
    var comparator: String? = null,
    var questions: MutableList<String> = mutableListOf(),
    @Column(name = "field")
    var field: Field? = null
) : Model() {

    @Column(name = "questions")
    lateinit var dbQuestions: String

    /**
     * Returns an unsaved copy attached to the given field, with its own copy of the questions
     * list.
     */
    fun deepCopy(field: Field): Rule {
        return Rule(
            type = this.type,
            score = this.score,
            comparator = this.comparator,
            questions = ArrayList(this.questions),
            field = field
        )
    }
}
