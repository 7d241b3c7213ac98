package com.syrorio.jbroker.tools.rmi2iiop.poa;

import com.syrorio.jbroker.tools.rmi2iiop.plain.LocalStubGenerator;
import com.syrorio.jbroker.tools.rmi2iiop.plain.StubGenerator;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Emits the POA stub, skeleton and tie for the class given to setClass, which must be called
 * before generate. Each artifact is on unless its "no..." option is present.
 */
public class CodeGenerator
	implements com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator
{
	private Class _class;

	public void setClass(Class cl)
	{
		_class = cl;
	}

	/**
	 * Generate the stub, skeleton and tie.
	 */
	public boolean generate(Hashtable options, Vector files)
	{
		boolean result = true;

		// check for the -nolocal option
		boolean local = options.get("nolocal") == null;

		// check the -nostub option
		boolean genStub = options.get("nostub") == null;

		// check the -noskel option
		boolean genSkel = options.get("noskel") == null;

		// check the -notie option
		boolean genTie = options.get("notie") == null;

		// interface ?
		if (! _class.isInterface())
			genSkel = false;		// skeletons are only generated for interfaces

		// Results are ANDed, so every enabled generator still runs after one fails. The method
		// returns false if any of them failed.
		if (genStub)
		{
			//  Generate stub
			com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator stubGen =
				(local ?
					new LocalStubGenerator() :
					new StubGenerator());
			// Without -nolocal the stub is a LocalStubGenerator, otherwise a plain StubGenerator.
			stubGen.setClass(_class);
			result &= stubGen.generate(options, files);
		}

		if (genSkel)
		{
			//  Generate skel
			com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator skelGen =
				new POASkelGenerator();
			skelGen.setClass(_class);
			result &= skelGen.generate(options, files);
		}

		if (genTie)
		{
			//  Generate tie
			com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator tieGen =
				new POATieGenerator();
			tieGen.setClass(_class);
			result &= tieGen.generate(options, files);
		}

		return result;
	}
}
