// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS/AVChat pieces' calls.
package com.netease.nimlib.annotation;

public @interface ServiceInterface {
}
