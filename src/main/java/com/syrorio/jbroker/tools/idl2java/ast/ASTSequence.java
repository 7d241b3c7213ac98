package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

/**
 *  The AST Node for a IDL Sequence
 *
 */
public class ASTSequence extends ASTType {

	//
	// Public Members
	//
	public static final int UNBOUNDED = -1;

	//
	// Private Members
	//
	private ASTType _seqType;
	/**
	 * -1 marks an unbounded sequence; any other value, including 0, counts as a bound.
	 */
	private int _bound = UNBOUNDED;


	//
	// Constructors
	//

	/**
	 *  Constructor for ASTSequence
	 */
	public ASTSequence(IDLParser parser) {
		super(parser, NODE_SEQUENCE);
		// Every sequence reports the SEQUENCE type id from construction on.
		setTypeId(ASTType.SEQUENCE);
	}


	/**
	 *  Checks whether this Sequence is bounded.
	 */
	public boolean isBounded() {
		return (_bound == UNBOUNDED ? false : true);
	}



	/**
	 *  Initialize the ASTSequence object.
	 *
	 *@param  seqType  Type of ASTSequence.
	 *@param  bound    Bound for this ASTSequence.
	 */
	public void initialize(ASTType seqType, int bound) {
		_seqType = seqType;
		// Stored as given, with no check; pass UNBOUNDED for an unbounded sequence.
		_bound = bound;
	}

	/**
	 *  Gets the bound value
	 */
	public int getBound() {
		return _bound;
	}


	/**
	 *  Return the IDL to Java Type for this Sequence.
	 *
	 *@return  The sequenceType value.
	 */
	public ASTType getSequenceType() {
		return _seqType;
	}

}

// End of File
