// Highlights in a reader page. The page's highlights are kept as one JSON text (the "note" the
// app stores per page): a list of {id, start, end, color, text}, start/end being character
// offsets in the text of document.body. The app's bridge (window.JSInterface, or the one named by
// highlighterBridgeName) hands the stored text back and hears of every change.
var highlighterBridge = window[window.highlighterBridgeName || 'JSInterface'];
var highlights = [];
var lastSelectedHighlights = null;

function textNodes() {
  var nodes = [];
  var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
  while (walker.nextNode()) nodes.push(walker.currentNode);
  return nodes;
}

function offsetOf(node, offset) {
  var nodes = textNodes();
  var total = 0;
  for (var i = 0; i < nodes.length; i++) {
    if (nodes[i] === node) return total + offset;
    total += nodes[i].nodeValue.length;
  }
  // an element boundary: count the text before its child at that offset
  var range = document.createRange();
  range.setStart(document.body, 0);
  range.setEnd(node, offset);
  return range.toString().length;
}

function paint(h) {
  var nodes = textNodes();
  var total = 0;
  for (var i = 0; i < nodes.length; i++) {
    var node = nodes[i];
    var from = Math.max(h.start - total, 0);
    var to = Math.min(h.end - total, node.nodeValue.length);
    total += node.nodeValue.length;
    if (from >= to) continue;
    var part = node.splitText(from);
    part.splitText(to - from);
    var span = document.createElement('span');
    span.className = 'text-highlight';
    span.setAttribute('data-id', h.id);
    span.style.backgroundColor = h.color;
    span.onclick = function (e) {
      lastSelectedHighlights = Number(this.getAttribute('data-id'));
      highlighterBridge.onSelectHighlight(lastSelectedHighlights);
      e.stopPropagation();
      return false;
    };
    part.parentNode.insertBefore(span, part);
    span.appendChild(part);
  }
}

function spansOf(id) {
  return document.querySelectorAll('span.text-highlight[data-id="' + id + '"]');
}

function findHighlight(id) {
  for (var i = 0; i < highlights.length; i++) {
    if (highlights[i].id === id) return i;
  }
  return -1;
}

function highlight() {
  var selection = window.getSelection();
  if (!selection || selection.rangeCount === 0 || selection.isCollapsed) return;
  var range = selection.getRangeAt(0);
  var h = {
    id: new Date().getTime(),
    start: offsetOf(range.startContainer, range.startOffset),
    end: offsetOf(range.endContainer, range.endOffset),
    color: '#ffeb3b',
    text: selection.toString()
  };
  selection.removeAllRanges();
  highlights.push(h);
  paint(h);
  lastSelectedHighlights = h.id;
  highlighterBridge.onAfterHighlight(h.text, h.id, JSON.stringify(highlights));
}

function removeLastSelectedHighlight() {
  var index = findHighlight(lastSelectedHighlights);
  if (index < 0) return;
  var spans = spansOf(lastSelectedHighlights);
  for (var i = 0; i < spans.length; i++) {
    var parent = spans[i].parentNode;
    while (spans[i].firstChild) parent.insertBefore(spans[i].firstChild, spans[i]);
    parent.removeChild(spans[i]);
    parent.normalize();
  }
  highlights.splice(index, 1);
  highlighterBridge.onHighlightRemoved(lastSelectedHighlights, JSON.stringify(highlights));
  lastSelectedHighlights = null;
}

function changeColorLastSelectedHighlight(color) {
  var index = findHighlight(lastSelectedHighlights);
  if (index < 0) return;
  highlights[index].color = color;
  var spans = spansOf(lastSelectedHighlights);
  for (var i = 0; i < spans.length; i++) spans[i].style.backgroundColor = color;
  highlighterBridge.onHighlightChanged(lastSelectedHighlights, JSON.stringify(highlights));
}

(function () {
  var stored = highlighterBridge.onLoadHighlightFromJSON();
  try {
    highlights = stored ? JSON.parse(stored) : [];
  } catch (e) {
    highlights = [];
  }
  for (var i = 0; i < highlights.length; i++) paint(highlights[i]);
})();
