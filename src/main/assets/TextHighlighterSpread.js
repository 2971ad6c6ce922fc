// Highlights in the right-hand page of a spread: the same script as TextHighlighter.js, talking
// to the app through window.JSInterfaceSpread.
var highlighterBridgeName = 'JSInterfaceSpread';
var highlighterScript = document.createElement('script');
highlighterScript.type = 'text/javascript';
highlighterScript.src = 'file:///android_asset/TextHighlighter.js';
document.body.appendChild(highlighterScript);
