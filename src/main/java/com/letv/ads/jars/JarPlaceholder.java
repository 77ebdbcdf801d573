/*
 * Declares an empty package-private class with no members.
 */
package com.letv.ads.jars;

class JarPlaceholder {
}
