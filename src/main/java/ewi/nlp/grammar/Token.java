package ewi.nlp.grammar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maintains a one-to-one mapping of string tokens and unique token identifiers
 * 
 */
public class Token {

    /**
     * Static, so shared by every grammar in the process. Both maps must be updated together to
     * keep the mapping one-to-one.
     */
    private static Map<String, Integer>tokens = new HashMap<String, Integer>();
    private static Map<Integer, String>strings = new HashMap<Integer, String>();
    private static int numTokens = 0;
    
    public static String getName(Integer token) {
        return strings.get(token);
    }
    
    public static int getNumTokens() {
        return numTokens;
    }
    
    /**
     * Generate an anonymous token.
     * 
     * @return  Integer token representing the new token
     */
    public static Integer getToken() {

        // Ids are handed out in sequence. An anonymous token is named "fake_" plus its id, so id 7
        // becomes "fake_7".
        Integer token = numTokens++;
        String name = "fake_" + token;
        tokens.put(name, token);
        strings.put(token, name);
        return token;
    }
    
    /**
     * Retrieve the Token representing the given string. If there is none
     * associated yet, add the new token and string to the dictionary
     * 
     * @param string    String representation of the token
     * @return          Integer token representing token
     */
    public static Integer getToken(String string) {

        if (tokens.containsKey(string)) {
            return tokens.get(string);
        } else {
            Integer token = numTokens++;
            tokens.put(string, token);
            strings.put(token, string);
            return token;
        }
    }
    
    /**
     * Removes every token whose name starts with "fake_", including one registered through
     * getToken(String). Lowering numTokens to one past the highest id still held lets later tokens
     * reuse the freed ids above it.
     */
    public static void clearAnonymousTokens() {
        
        // Iterating a copy lets entries be removed from tokens without a
        // ConcurrentModificationException.
        HashMap<String, Integer> oldTokens = new HashMap<String, Integer>(tokens);
        for (Map.Entry<String, Integer> token : oldTokens.entrySet()) {
            if (token.getKey().startsWith("fake_")) {
                tokens.remove(token.getKey());
                strings.remove(token.getValue());
            }
        }
        numTokens = strings.isEmpty() ? 0 : Collections.max(strings.keySet()) + 1;
    }
}
