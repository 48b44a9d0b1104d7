/*
 * Evaluated by BrowserController.scrapeResultLinksJQuery() as the body of a function.
 * The selector of the Link Extractor Description is substituted below for the result link
 * placeholder (first occurrence only). Returns url%00title%00url%00title... (a literal "%00"
 * between the parts), or a string starting with "no-result".
 */
if (typeof jQuery === "undefined") {
	return "no-result: jQuery is not loaded";
}
var parts = [];
jQuery("@@jQueryExpr@@").each(function () {
	// the resolved (absolute) URL of a link, else its href attribute as written
	var url = (typeof this.href === "string") ? this.href : jQuery(this).attr("href");
	if (!url) {
		return;
	}
	var title = String(jQuery(this).text()).replace(/\s+/g, " ").replace(/^\s+|\s+$/g, "");
	// an empty title would leave an empty part, which Java's split drops at the end
	if (title === "") {
		title = url;
	}
	parts.push(url);
	parts.push(title);
});
if (parts.length === 0) {
	return "no-result: no result links found";
}
return parts.join("%00");
