package ewi.nlp.types;

import java.io.Serializable;

/**
 * An immutable triple compared by value, so a new instance finds an equal key in a map or set.
 */
public record Triple<A, B, C>(A var1, B var2, C var3) implements Serializable {
}
