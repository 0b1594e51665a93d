/*
 * Node the parser builds for a prompt line: variableName must be a bare word, since
 * Parser.readArguments reads it with expect(WORD), while prompt may be a word or a quoted string.
 */
package com.elrorio.script;

/**
 * Script command that reads a setting from the console.
 */
public class KeyException extends TreeNode {
    String variableName;
    String prompt;

    public KeyException(Parser parser, int kind) {
        super(parser, kind);
    }

    public String getVariableName() {
        return variableName;
    }

    public String getPrompt() {
        return prompt;
    }

    public Object accept(Visitor visitor, Object data) throws ConfigException {
        return visitor.execute(this, data);
    }
}
