/*
 * Read and write access to a name for any type that carries one.
 */
package app.filetransfer;

public interface NameHolder {
    public String getName();
    public void setName(String name);
}
