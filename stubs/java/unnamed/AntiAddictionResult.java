// Stand-in for the anti-addiction SDK's sign-in result: reported when the user has passed the real-name check.
package unnamed;

public class AntiAddictionResult {
}
