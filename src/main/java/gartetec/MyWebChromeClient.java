/*
 * Empty class with no members; WebViewActivity uses its own nested myWebChromeClient instead.
 */
package gartetec;

public class MyWebChromeClient {

}
