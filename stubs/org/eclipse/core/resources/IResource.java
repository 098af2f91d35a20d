/*
 * Stand-in for the Eclipse workspace resource, which comes only with a running Eclipse
 * platform. Holds the one member this project calls.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IResource {

	public IPath getFullPath();
}
