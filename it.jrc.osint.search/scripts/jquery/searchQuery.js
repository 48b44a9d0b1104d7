/*
 * Evaluated by BrowserController.scrapeSearchQueryJQuery() as the body of a function.
 * The search query selector of the Link Extractor Description is substituted below for the
 * placeholder (first occurrence only). Returns the search query text, or a string starting
 * with "no-result".
 */
if (typeof jQuery === "undefined") {
	return "no-result: jQuery is not loaded";
}
var queryElement = jQuery("@@jQueryExpr@@").first();
if (queryElement.length === 0) {
	return "no-result: search query element not found";
}
var query = queryElement.val();
if (query === undefined || query === null || query === "") {
	query = queryElement.text();
}
query = String(query).replace(/^\s+|\s+$/g, "");
if (query === "") {
	return "no-result: search query is empty";
}
return query;
