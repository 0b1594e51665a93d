/*
 * A streaming task that answers a prompt message. For each prompt name in turn it finds an answer
 * in an ordered list of question and answer entries. The answers go back in a
 * PromptResponseMessage in prompt order. One missing answer aborts the whole reply with a
 * ProtocolException naming the question. The copy constructor and clone each give the new task its
 * own list, but both lists hold the same entry objects.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers prompts using a list of configured answers.
 */
public class PromptResponder extends AbstractStreamingTask {

    public PromptResponder() {
        answers = new ArrayList();
    }   // end PromptResponder()


    public PromptResponder( PromptResponder original ) {
        super( original );
        // Copies the list, not its entries, so adding or removing answers on one task does not
        // affect the other.
        answers = new ArrayList( original.answers );
    }   // end PromptResponder


    public void addAnswer( String question, String answer ) {
        // Duplicates are allowed; since findAnswer returns the first match, the entry added
        // earlier wins.
        answers.add( new AccountTableModel( question, answer ) );
    }   // end addAnswer()


    public void removeAnswer( String question ) {
        // List.remove uses equals, so at most the first entry equal to this probe with an empty
        // answer is removed.
        answers.remove( new AccountTableModel( question, "" ) );
    }   // end removeAnswer()


    public void clearAnswers() {
        answers.clear();
    }   // end clearAnswers()


    // cloning
    /**
     * Returns a copy of this task with its own list of answers.
     */
    public Object clone() {
        return new PromptResponder( this );
    }   // end clone


    // overrides AbstractStreamingTask
    protected AbstractMessage handleRequest( LocalizedPrompt prompt ) throws IOException {
        NamedFlag[] queries = prompt.getPrompts();
        List fields = new ArrayList();

        for ( int i = 0; i < queries.length; i++ ) {
            String question = queries[i].getName();
            String answer = findAnswer( question );

            if ( answer == null ) {
                // No partial response is sent; one unanswered prompt fails the request.
                throw new ProtocolException( prefix + question );
            }

            fields.add( answer );
        }

        // An empty prompt array gives an empty response array.
        String[] response = (String[]) fields.toArray( new String[ fields.size() ] );
        return new PromptResponseMessage( response );
    }   // end handleRequest


    // internal operations

    private String findAnswer( String prompt ) {
        // A linear scan in insertion order, using each entry's matches on the prompt name.
        int nAnswers = answers.size();

        for ( int i = 0; i < nAnswers; i++ ) {
            AccountTableModel entry = (AccountTableModel) answers.get( i );

            if ( entry.matches( prompt ) ) {
                return entry.getDescription();
            }
        }

        return null;
    }   // end findAnswer


    // internal representation

    private final List   answers;

    private static final String  prefix =

        decodeString(toXorChars(""));

    /**
     * Only a one-char string is changed, XORed with 0x6e.
     */
    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    /**
     * XORs each char with a key by position mod 5, e.g. position 7 uses key 91.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

} // end class PromptResponder
