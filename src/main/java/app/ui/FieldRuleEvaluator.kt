/*
 * Decides whether a form field's rules hold by adding up the scores of the fields a rule names and
 * comparing that sum to the rule's threshold. checkFieldRules finds the field in allFields and
 * first requires every referenced question field to pass its own rules recursively. It then calls
 * sumScore and scoreMatches. sumScore reads live answers from the views of fields found in
 * existingFields. A field missing from allFields fails, and a field with no rules passes.
 */
package app.ui

import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Rule
import com.gardafen.members.sdk.views.SliderFieldView
import com.gardafen.members.sdk.views.FormFieldView as FormTextFieldContainer

class FieldRuleEvaluator(val allFields: List<Field>, private val existingFields: List<Field>) {

    private enum class RuleType(val value: String) {
        SUM("SUM")
    }

    private enum class ComparatorType(val value: String) {
        EQUAL("EQ"),
        GREATER("GT"),
        GREATER_OR_EQUAL("GTEQ")
    }

    /**
     * Only SUM rules add anything, and any other type yields 0. A question missing from
     * existingFields, or of another type, counts as 0. For example, a dropdown set to an option
     * scored 3 plus a slider scoring 4 gives 7.
     */
    private fun sumScore(rule: Rule): Int {
        var sum = 0
        if (rule.type == RuleType.SUM.value) {
            for (questionName in rule.questions) {
                var questionScore = 0
                val field = Field.getFieldByName(existingFields, questionName)
                if (field != null) {
                    if (field.type == "formTextField") {
                        val tvField = (field.view as FormTextFieldContainer)
                        // A text field without a dropdown contributes 0, and getOrNull makes a
                        // selected position outside the options list also count as 0.
                        tvField.dropDown?.let { dd -> questionScore = field.options.getOrNull(dd.selectedItemPosition)?.score ?: 0 }

                    } else if (field.type == SliderFieldView.sliderType) {
                        val sfField = field.view as SliderFieldView
                        questionScore = sfField.fieldScore
                    }
                }
                sum += questionScore
            }
        }
        return sum
    }

    /**
     * A missing rule score or an unrecognised comparator never matches. For example, with
     * comparator GTEQ and score 5, a sum of 7 matches and a sum of 4 does not.
     */
    private fun scoreMatches(score: Int, rule: Rule): Boolean {
        val ruleScore = rule.score
        if (ruleScore != null) {
            when (rule.comparator) {
                ComparatorType.EQUAL.value -> {
                    return score == ruleScore.toInt()
                }
                ComparatorType.GREATER.value -> {
                    return score > ruleScore.toInt()
                }
                ComparatorType.GREATER_OR_EQUAL.value -> {
                    return score >= ruleScore.toInt()
                }
            }
        }
        return false
    }

    fun checkFieldRules(fieldName: String): Boolean {
        val field = Field.getFieldByName(allFields, fieldName)
        if (field != null) {
            if (field.rules.isNotEmpty()) {
                for (rule in field.rules) {
                    val questions = rule.questions
                    for (questionName in questions) {
                        // Recursively check the rules of fields that are referenced by this rule
                        if (!checkFieldRules(questionName)) {
                            // A failing referenced field fails this field at once, before any
                            // score is summed.
                            return false
                        }
                    }
                    val score = sumScore(rule)
                    return scoreMatches(score, rule)
                }
            }
            return true
        }
        return false
    }
}
