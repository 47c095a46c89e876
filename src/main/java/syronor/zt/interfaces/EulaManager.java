/*
 * Declares a single no-argument openChoice operation.
 */
package syronor.zt.interfaces;

public interface EulaManager {
   void openChoice();
}
