/*
 * IDL native type declaration: a node that adds nothing beyond its kind code.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

public class ASTNative extends ASTNode
{
public ASTNative(IDLParser p)
{
	super(p, NODE_NATIVE);
}
//----------------------------------------------------------------------------
}
