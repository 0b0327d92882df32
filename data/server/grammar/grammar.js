// Shared by the grammar pages. HelpActivity calls the show/hide functions and nextChapter();
// sounds are played by the app through its JavaScript interface, AndroidFunction.
function setShown(cls, shown) {
    var list = document.getElementsByClassName(cls);
    for (var i = 0; i < list.length; i++) list[i].style.display = shown ? 'inline' : 'none';
}
function show_arabic() { setShown('ar', true); }
function hide_arabic() { setShown('ar', false); }
function show_transliterated() { setShown('tr', true); setShown('pr', false); }
function show_pronounced() { setShown('tr', false); setShown('pr', true); }
function nextChapter() { var n = document.body.getAttribute('data-next'); if (n) location.href = n; }
function grammar(id) { AndroidFunction.playGrammar(String(id)); }
function word(id) { AndroidFunction.playWord(String(id)); }
