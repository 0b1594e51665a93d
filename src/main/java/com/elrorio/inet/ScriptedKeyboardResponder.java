/*
 * Answers prompt requests from a list of preset response strings and consumes them in order across
 * requests. The read position goes back to zero each time the task starts. clone copies the list,
 * so the copy can be edited on its own.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScriptedKeyboardResponder extends AbstractStreamingTask
{

    private final List responses;
    private int responseIndex;

    public ScriptedKeyboardResponder()
    {
        responses = new ArrayList();
    }

    public ScriptedKeyboardResponder(ScriptedKeyboardResponder responder)
    {
        super(responder);
        // Copies the list but not the position, which starts at zero in the new object.
        responses = new ArrayList(responder.responses);
    }

    public void addResponse(String response)
    {
        responses.add(response);
    }

    public void removeResponse(int index)
    {
        responses.remove(index);
    }

    public void setResponse(String response, int index)
    {
        responses.set(index, response);
    }

    public void clearResponses()
    {
        responses.clear();
    }

    public Object clone()
    {
        return new ScriptedKeyboardResponder(this);
    }

    protected void onStart()
    {
        super.onStart();
        responseIndex = 0;
    }

    protected AbstractMessage handleRequest(LocalizedPrompt localizedPrompt)
        throws IOException
    {
        NamedFlag prompts[] = localizedPrompt.getPrompts();
        List strings = new ArrayList();
        for(int i = 0; i < prompts.length; i++)
        {
            // One response is taken per prompt from the running position. With three responses and
            // two requests of two prompts each, the second request reaches index 3 and throws
            // IndexOutOfBoundsException.
            strings.add((String)responses.get(responseIndex));
            responseIndex++;
        }

        return new PromptResponseMessage((String[])strings.toArray(new String[strings.size()]));
    }
}
