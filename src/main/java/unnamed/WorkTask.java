/*
 * Plain holder pairing a work name with its androidx.work input Data.
 */
package unnamed;

public class WorkTask
{
    public String workName;
    public androidx.work.Data inputData;
}
