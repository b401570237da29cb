// Seeds the stand-in backend: the app's own reference data from src/main/res/raw (same rows and
// objectIds as the app's local database), the booking inventory of inventory.json (keyed by the
// lounges' BookingLoungeId) and the promotional credit codes of credit-codes.json. Runs against a
// started server with the master key; running it again updates the same rows (idempotent).
const fs = require('fs');
const path = require('path');
const settings = require('./settings.json');

const RAW = path.join(__dirname, '..', '..', 'src', 'main', 'res', 'raw');
const CLASSES = {
  lbairport: 'LBAirport', lblounge: 'LBLounge', lbairline: 'LBAirline', lballiance: 'LBAlliance',
  lballiancetier: 'LBAllianceTier', lbaccessrule: 'LBAccessRule', lbaccessitem: 'LBAccessItem', lbamenity: 'LBAmenity',
};
const PUBLIC_READ = { '*': { read: true } };
const MASTER_ONLY = {};

async function rest(method, route, body) {
  const res = await fetch(settings.serverURL + route, {
    method,
    headers: { 'X-Parse-Application-Id': settings.appId, 'X-Parse-Master-Key': settings.masterKey, 'Content-Type': 'application/json' },
    body: body === undefined ? undefined : JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(method + ' ' + route + ': ' + JSON.stringify(json));
  return json;
}

// Returns a map from keyField to the row already on the server.
async function existing(className, keyField) {
  const { results } = await rest('GET', '/classes/' + className + '?limit=10000');
  const map = new Map();
  for (const row of results) map.set(row[keyField], row);
  return map;
}

// JSON with sorted keys, to compare a stored row with a seed row.
function canonical(value) {
  if (Array.isArray(value)) return '[' + value.map(canonical).join(',') + ']';
  if (value && typeof value === 'object') {
    return '{' + Object.keys(value).sort().map((k) => JSON.stringify(k) + ':' + canonical(value[k])).join(',') + '}';
  }
  return JSON.stringify(value);
}

// Creates missing rows and updates changed ones; rows carry the value of keyField, and objectId when it is theirs.
async function upsert(className, rows, keyField, acl) {
  const have = await existing(className, keyField);
  for (const row of rows) {
    const body = Object.assign({}, row, { ACL: acl });
    delete body.createdAt;
    delete body.updatedAt;
    const stored = have.get(row[keyField]);
    if (stored) {
      delete body.objectId;
      if (Object.keys(body).every((k) => canonical(body[k]) === canonical(stored[k]))) continue;
      await rest('PUT', '/classes/' + className + '/' + stored.objectId, body);
    } else {
      await rest('POST', '/classes/' + className, body);
    }
  }
  console.log('seeded ' + className + ': ' + rows.length + ' rows');
}

(async () => {
  for (const [file, className] of Object.entries(CLASSES)) {
    const { results } = JSON.parse(fs.readFileSync(path.join(RAW, file + '.json'), 'utf8'));
    await upsert(className, results, 'objectId', PUBLIC_READ);
  }
  const inventory = JSON.parse(fs.readFileSync(path.join(__dirname, 'inventory.json'), 'utf8'));
  const items = [];
  for (const [bookingLoungeId, list] of Object.entries(inventory)) {
    for (const item of list) items.push(Object.assign({ bookingLoungeId }, item));
  }
  await upsert('LBInventory', items, 'inventoryId', MASTER_ONLY);
  const codes = JSON.parse(fs.readFileSync(path.join(__dirname, 'credit-codes.json'), 'utf8'));
  await upsert('LBCreditCode', codes.map((c) => ({ objectId: c.code, value: c.value, type: c.type, active: true })), 'objectId', PUBLIC_READ);
})().catch((e) => {
  console.error(e.message);
  process.exit(1);
});
