package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * A prompt of a keyboard-interactive login and the answer to give to it. Two are equal if their
 * prompts are.
 */
public class AccountTableModel {

    private final String prompt;
    private final String answer;

    public AccountTableModel(String prompt, String answer) {
        Assert.notNull(prompt);
        Assert.notNull(answer);
        this.prompt = prompt;
        this.answer = answer;
    }

    /**
     * Tells whether the given prompt is this one's, ignoring case and surrounding spaces.
     */
    public boolean matches(String otherPrompt) {
        // A lenient comparison, unlike equals, which is exact and case-sensitive.
        return otherPrompt != null && prompt.trim().equalsIgnoreCase(otherPrompt.trim());
    }

    public String getName() {
        return prompt;
    }

    /**
     * Returns the answer.
     */
    public String getDescription() {
        return answer;
    }

    public boolean equals(Object o) {
        // Only the prompt counts and answers are ignored, so two entries for one prompt are equal.
        return o instanceof AccountTableModel && ((AccountTableModel) o).prompt.equals(prompt);
    }

    public int hashCode() {
        return prompt.hashCode();
    }
}
