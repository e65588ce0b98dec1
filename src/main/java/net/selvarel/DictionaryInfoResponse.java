package net.selvarel;

/** The dictionary info response (same content as the dictionary catalogue). */
public class DictionaryInfoResponse extends DictionaryResponse {
}
