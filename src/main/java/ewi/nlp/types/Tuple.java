package ewi.nlp.types;

import java.io.Serializable;

/**
 * An immutable pair compared by value, so a new instance finds an equal key in a map or set.
 */
public record Tuple<A, B>(A var1, B var2) implements Serializable {
}
