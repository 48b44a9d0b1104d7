/*
 * Evaluated by BrowserController.scrapeNextResultPageURLJQuery() as the body of a function.
 * The next page selector of the Link Extractor Description is substituted below for the
 * placeholder (first occurrence only). Returns the URL of the next result page, or a string
 * starting with "no-result".
 */
if (typeof jQuery === "undefined") {
	return "no-result: jQuery is not loaded";
}
var nextLink = jQuery("@@jQueryExpr@@").first();
if (nextLink.length === 0) {
	return "no-result: next page link not found";
}
// the resolved (absolute) URL of the link, else its href attribute as written
var nextURL = (typeof nextLink[0].href === "string") ? nextLink[0].href : nextLink.attr("href");
if (!nextURL) {
	return "no-result: next page link has no href";
}
return nextURL;
