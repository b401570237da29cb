// Seeds the stand-in backend: the app's own reference data from src/main/res/raw (same rows and
// objectIds as the app's local database), the booking inventory of inventory.json (keyed by the
// lounges' BookingLoungeId), the promotional credit codes of credit-codes.json and a few lounge
// photos (LBImage) with the user who posted them. Runs against a started server with the master
// key; running it again updates the same rows (idempotent).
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
  // Lounge photos: LBImage rows (parent = lounge objectId) showing the placeholder served at
  // settings.staticMountPath, owned by one seeded user; public write, as the app saves votes on them.
  let owner = (await existing('_User', 'username')).get('photo-owner');
  if (!owner) {
    owner = await rest('POST', '/classes/_User', {
      username: 'photo-owner', password: require('crypto').randomBytes(12).toString('hex'),
      firstName: 'Amelia', bio: 'Frequent flyer, lounge photographer.', ACL: PUBLIC_READ,
    });
  }
  const photoUrl = new URL(settings.serverURL).origin + settings.staticMountPath + '/lounge-photo.png';
  // One promotion (LBAdvert) for the trip screen's PromotionDialogFragment.
  await upsert('LBAdvert', [{
    objectId: 'adPromo001', Name: 'Lounge access for less', Hidden: false, CampaignType: 'promotion', Tags: ['lounges'],
    URL: 'http://localhost:1337/static/promo.html?member=%memberId%&trip=%tripId%&airport=%viewingAirport%&within=%withinAirport%',
    Content: { subtitleText: 'Save on your next lounge visit', titleBGColor: { red: 33, green: 150, blue: 243 },
      subtitleTextColor: { red: 13, green: 71, blue: 161 }, logoURL: photoUrl, promoURL: photoUrl },
    startDate: { __type: 'Date', iso: '2016-01-01T00:00:00.000Z' }, endDate: { __type: 'Date', iso: '2030-12-31T00:00:00.000Z' },
  }], 'objectId', PUBLIC_READ);
  const photos = [['imgLHRgal01', 'lgLHRgal01', 'The bar at the Galleries Club'], ['imgLHRgal02', 'lgLHRgal01', 'Seats by the window'],
    ['imgLHRplz01', 'lgLHRplz01', 'Plaza Premium buffet'], ['imgJFKcen01', 'lgJFKcen01', 'Centurion Lounge entrance'],
    ['imgSFOucl01', 'lgSFOucl01', 'United Club at SFO']];
  await upsert('LBImage', photos.map(([objectId, parent, Description]) => ({
    objectId, parent, Description, FullSizeUrl: photoUrl, Hidden: false,
    Owner: { __type: 'Pointer', className: '_User', objectId: owner.objectId },
  })), 'objectId', { '*': { read: true, write: true } });
})().catch((e) => {
  console.error(e.message);
  process.exit(1);
});
