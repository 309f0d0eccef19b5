/*
 * Empty final marker class with no fields, methods or nested types.
 */
package com.qualevio.armada;

public final class ArmadaApp_ComponentTreeDeps {
}
