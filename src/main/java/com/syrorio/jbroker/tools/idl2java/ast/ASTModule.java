/*
 * IDL module: a named scope node that adds nothing beyond what ASTScope provides.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

public class ASTModule extends ASTScope
{
public ASTModule(IDLParser p)
{
	super(p, NODE_MODULE);
}
//----------------------------------------------------------------------------
}
