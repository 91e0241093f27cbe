package bridano;

import java.util.Vector;

/**
 * A list of strings, such as the file roots or the entries of a directory.
 */
final class StringList extends Vector {
}
