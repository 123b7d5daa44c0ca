/* Stand-in for the maker's framework annotation (not served by any registry): marks a type as left out of the API docs. */
package com.ai.ipu.basic.doc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NonJavaDoc {
}
