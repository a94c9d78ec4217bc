// Shared part of the room plan editors (floorPlan.html, polygon.html). Lengths are metres. The page
// defines shapeFields(), room() {area, perimeter} and draw(); the app calls the global functions
// below and is called back through the "Android" bridge.
document.body.innerHTML = '<canvas id="c" width="600" height="400" style="width:100%;border:1px solid #999"></canvas>' +
    '<div id="fields"></div><div><button onclick="addObject(\'DOOR\')">Add door</button>' +
    '<button onclick="addObject(\'WINDOW\')">Add window</button><button onclick="removeObjects()">Remove objects</button>' +
    '<button onclick="Android.clear()">Clear</button><button onclick="Android.savePrompt()">Save</button>' +
    '<button onclick="Android.exit(\'true\')">Exit</button></div>';
var cv = document.getElementById('c'), ctx = cv.getContext('2d');
var plan = {walls: [], height: null, objects: []}, unit = 'm', dirty = false, current = 0;

function fmt(v, dim) {
    var us = unit == 'us';
    return (+(v * Math.pow(us ? 3.28084 : 1, dim)).toFixed(2)) + (us ? ' ft' : ' m') + ['', '', '²', '³'][dim];
}

function allFields() {
    var f = shapeFields();
    f.push([plan, 'height', 'WALL_HEIGHT', 'Height']);
    plan.objects.forEach(function (o, i) {
        var name = o.kind.charAt(0) + o.kind.substring(1).toLowerCase() + ' ' + (i + 1);
        f.push([o, 'width', o.kind + '_WIDTH', name + ' width'], [o, 'height', o.kind + '_HEIGHT', name + ' height']);
    });
    return f;
}

function meta() {
    var r = room(), h = plan.height || 0, o = 0;
    plan.objects.forEach(function (x) { o += (x.width || 0) * (x.height || 0); });
    var wall = r.perimeter * h;
    return {floorArea: fmt(r.area, 2), perimeter: fmt(r.perimeter, 1), wallArea: fmt(wall, 2), objectArea: fmt(o, 2),
        wallAreaLessObjects: fmt(wall - o, 2), volume: fmt(r.area * h, 3)};
}

function render() {
    ctx.fillStyle = '#fff';
    ctx.fillRect(0, 0, cv.width, cv.height);
    ctx.fillStyle = '#000';
    ctx.lineWidth = 3;
    ctx.font = '16px sans-serif';
    draw();
    var m = meta();
    ctx.fillText('Area ' + m.floorArea + '   Perimeter ' + m.perimeter + '   Volume ' + m.volume, 10, cv.height - 10);
    var box = document.getElementById('fields');
    box.innerHTML = '';
    allFields().forEach(function (f, i) {
        var b = document.createElement('button');
        b.textContent = f[3] + ': ' + (f[0][f[1]] ? fmt(f[0][f[1]], 1) : '?');
        b.onclick = function () { measure(i); };
        box.appendChild(b);
    });
}

// Asks the app for one length; the answer is {precisionEnum, unit, measurement} or null.
function measure(i) {
    current = i;
    var f = allFields()[i], r = prompt(JSON.stringify({measurement: f[0][f[1]], type: f[2]}));
    var m = r && JSON.parse(r);
    if (m) setValue(m);
}

function setValue(m) {
    if (m.unit) unit = m.unit;
    var v = parseFloat(m.measurement), f = allFields()[current];
    if (!(v > 0)) return Android.showError('A length must be above zero.');
    f[0][f[1]] = v;
    dirty = true;
    current++;
    render();
}

// A laser reading that arrived while no length was asked for fills the next one.
function newMeasurement(m) {
    if (current < allFields().length) setValue(m);
    Android.showToast('measurement');
}

function addObject(kind) {
    plan.objects.push({kind: kind, width: null, height: null});
    dirty = true;
    render();
}

function removeObjects() {
    Android.confirmationPrompt(JSON.stringify({title: 'Remove objects', question: 'Remove every door and window?',
        negative: 'Cancel', positive: 'Remove'}));
}

function confirmationPromptClosed(ok) {
    if (!ok) return;
    plan.objects = [];
    dirty = true;
    render();
}

function setLanguage(lang) {
    document.documentElement.lang = lang;
}

function loadFloorPlan(data, id, u) {
    plan = data;
    plan.objects = plan.objects || [];
    unit = u || plan.unit || 'm';
    dirty = false;
    current = allFields().length;
    render();
}

function checkNeedsSave() {
    Android.checkNeedsSave(dirty);
}

// finishSave() saves the plan with its picture; finishSave(true, ...) only hands back the state.
function finishSave(state) {
    plan.unit = unit;
    plan.meta = meta();
    if (state) return Android.save(JSON.stringify({data: plan}));
    var full = room().area > 0 && allFields().every(function (f) { return f[0][f[1]] > 0; });
    if (!full) return Android.showError('Enter every length before saving.');
    dirty = false;
    Android.save(JSON.stringify({data: plan, width: cv.width, height: cv.height}), cv.toDataURL('image/png'));
}
