/* Stand-in for the framework's FrameworkFactory (the maker's library is not available): hands out the sequence gestor the context made. */
package ec.com.smx.framework.factory;

import ec.com.smx.framework.gestor.ISequenceGestor;

public class FrameworkFactory {

	private static ISequenceGestor sequenceGestor;

	public void setSequenceGestor(ISequenceGestor gestor) {
		sequenceGestor = gestor;
	}

	public static ISequenceGestor getSequenceGestor() {
		return sequenceGestor;
	}
}
