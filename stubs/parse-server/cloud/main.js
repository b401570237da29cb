// Cloud functions of the stand-in backend, written from the app's callers (ParseCloud calls in
// LBBooking/*, dialog/SettingsEmailDialogFragment, dialog/ShareDialogFragment,
// adapter/ReviewListAdapter). Server classes used here: LBCredit / LBCreditCode (credit),
// LBInventory / LBBooking / LBTransaction / LBBookingOrder (booking), LBPaymentCard (cards),
// LBLinkCode (device linking), LBShare (shares), LBVoteReview (review votes). Card tokens come from
// ../stripe.js, charges go through ../billing.js (declines unless a test approved the card).
const crypto = require('crypto');
const billing = require('../billing');
const stripe = require('../stripe');

const M = { useMasterKey: true };
const HOLD_MINUTES = 15;
const LINK_CODE_MINUTES = 10;
const SHARING_CODE_VALUE = 10;
const STATUS_SUCCESS = 'LB_Status_Success';
const STATUS_CANCELLED = 'LB_Status_Cancelled';
const STATUS_DECLINED = 'LB_Status_Declined';

function fail(message, code) {
  throw new Parse.Error(code || Parse.Error.SCRIPT_FAILED, message);
}

// A bare pointer, so that a returned object never carries a whole linked row (a user's session).
function ptr(object) {
  const Class = object.className === '_User' ? Parse.User : Parse.Object.extend(object.className);
  return Class.createWithoutData(object.id);
}

// The calling user, as a pointer.
function requireUser(request) {
  if (!request.user) fail('You must be logged in.', Parse.Error.SESSION_MISSING);
  return ptr(request.user);
}

function ownerACL(user, write) {
  const acl = new Parse.ACL();
  acl.setReadAccess(user.id, true);
  if (write) acl.setWriteAccess(user.id, true);
  return acl;
}

function pointerId(object, key) {
  const value = object.get(key);
  return value ? value.id : null;
}

// Runs fn after every earlier call with the same key has finished (one server process).
const locks = new Map();
function withLock(key, fn) {
  const run = (locks.get(key) || Promise.resolve()).then(fn);
  const tail = run.catch(() => {});
  locks.set(key, tail);
  tail.then(() => {
    if (locks.get(key) === tail) locks.delete(key);
  });
  return run;
}

function randomCode(length) {
  const chars = 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789';
  let s = '';
  for (const b of crypto.randomBytes(length)) s += chars[b % chars.length];
  return s;
}

const round2 = (n) => Math.round(n * 100) / 100;
const today = () => new Date().toISOString().substring(0, 10);

/* ------------------------------------------------------------------ credit */

// The user's credits: LBCredit rows {user, credit -> LBCreditCode {value}, remainingValue}.
Parse.Cloud.define('credits', async (request) => {
  const user = requireUser(request);
  const rows = await new Parse.Query('LBCredit').equalTo('user', user).include('credit').ascending('createdAt').find(M);
  if (request.params.type) return rows.filter((r) => r.get('credit') && r.get('credit').get('type') === request.params.type);
  return rows;
});

// Redeems a code (an LBCreditCode objectId: a promotional code or another user's sharing code)
// once per user; returns [LBCreditCode] whose `value` the caller reads.
Parse.Cloud.define('enterCreditCode', async (request) => {
  const user = requireUser(request);
  const entered = String(request.params.creditCode || '').trim();
  if (!entered) fail('Please enter a credit code.');
  let code = await new Parse.Query('LBCreditCode').equalTo('objectId', entered).first(M);
  if (!code) code = await new Parse.Query('LBCreditCode').equalTo('objectId', entered.toUpperCase()).first(M);
  if (!code || code.get('active') === false) fail('Unknown credit code.');
  if (pointerId(code, 'owner') === user.id) fail('You cannot redeem your own sharing code.');
  return withLock('credit:' + user.id, async () => {
    const used = await new Parse.Query('LBCredit').equalTo('user', user).equalTo('credit', code).first(M);
    if (used) fail('This credit code has already been used.');
    const credit = new Parse.Object('LBCredit');
    credit.set({ user, credit: code, remainingValue: code.get('value') });
    credit.setACL(ownerACL(user, false));
    await credit.save(null, M);
    return [code];
  });
});

// The user's own sharing code (made on first request); its objectId is the code.
Parse.Cloud.define('sharingCreditCode', async (request) => {
  const user = requireUser(request);
  return withLock('sharing:' + user.id, async () => {
    let code = await new Parse.Query('LBCreditCode').equalTo('owner', user).equalTo('type', 'sharing').first(M);
    if (!code) {
      code = new Parse.Object('LBCreditCode');
      code.set({ type: 'sharing', value: SHARING_CODE_VALUE, owner: user, active: true });
      const acl = new Parse.ACL();
      acl.setPublicReadAccess(true);
      code.setACL(acl);
      await code.save(null, M);
    }
    return [code];
  });
});

/* ------------------------------------------------------------------ booking */

// Units of an inventory item still free today: unitsPerDay less today's live holds and sales.
async function availableUnits(inventory) {
  const bookings = await new Parse.Query('LBBooking')
    .equalTo('inventoryId', inventory.get('inventoryId'))
    .equalTo('day', today())
    .containedIn('status', ['held', 'transacted', 'confirmed'])
    .limit(10000)
    .find(M);
  const now = new Date();
  let taken = 0;
  for (const b of bookings) {
    if (b.get('status') === 'held' && b.get('holdExpiresAt') < now) continue;
    taken += b.get('units');
  }
  return Math.max(0, inventory.get('unitsPerDay') - taken);
}

function inventoryDict(inventory, currencies, available) {
  const prices = inventory.get('currencies') || {};
  const wanted = Array.isArray(currencies) && currencies.length ? currencies.concat('USD') : Object.keys(prices);
  const offered = {};
  for (const code of wanted) if (prices[code] >= 0) offered[code] = prices[code];
  return {
    inventoryId: inventory.get('inventoryId'),
    bookingType: inventory.get('bookingType'),
    Description: inventory.get('Description'),
    price: inventory.get('price'),
    currencies: offered,
    availableUnits: available,
  };
}

// The bookable items of one lounge (plain objects) that still have a unit free today.
Parse.Cloud.define('availability', async (request) => {
  const id = request.params.BookingLoungeId;
  const inventories = await new Parse.Query('LBInventory').equalTo('bookingLoungeId', id).ascending('price').find(M);
  if (!inventories.length) fail('No bookable inventory for lounge ' + id + '.');
  const result = [];
  for (const inventory of inventories) {
    const available = await availableUnits(inventory);
    if (available > 0) result.push(inventoryDict(inventory, request.params.currencies, available));
  }
  return result;
});

// The LBInventory objects, still available today, of several lounges.
Parse.Cloud.define('availabilities', async (request) => {
  const ids = request.params.bookingLoungeIds || [];
  const inventories = await new Parse.Query('LBInventory').containedIn('bookingLoungeId', ids).ascending('price').find(M);
  const result = [];
  for (const inventory of inventories) if ((await availableUnits(inventory)) > 0) result.push(inventory);
  return result;
});

// Holds `units` of an item for HOLD_MINUTES; refused when fewer are free.
Parse.Cloud.define('reserveInventory', async (request) => {
  const user = requireUser(request);
  const units = parseInt(request.params.units, 10);
  if (!(units >= 1)) fail('Please choose at least one entry.');
  const inventory = await new Parse.Query('LBInventory').equalTo('inventoryId', request.params.inventoryId).first(M);
  if (!inventory) fail('Inventory is currently unavailable.');
  return withLock('inventory:' + inventory.id, async () => {
    const available = await availableUnits(inventory);
    if (units > available) fail(available === 0 ? 'Sold out for today.' : 'Only ' + available + ' left for today.');
    const booking = new Parse.Object('LBBooking');
    booking.set({
      user,
      inventory,
      inventoryId: inventory.get('inventoryId'),
      bookingLoungeId: inventory.get('bookingLoungeId'),
      units,
      day: today(),
      status: 'held',
      holdExpiresAt: new Date(Date.now() + HOLD_MINUTES * 60000),
    });
    booking.setACL(ownerACL(user, false));
    await booking.save(null, M);
    return { bookingId: booking.id };
  });
});

async function ownBooking(user, bookingId) {
  const booking = await new Parse.Query('LBBooking').include('inventory').equalTo('objectId', bookingId).first(M);
  if (!booking || pointerId(booking, 'user') !== user.id) fail('No such booking.');
  return booking;
}

async function release(booking) {
  booking.set('status', 'released');
  await booking.save(null, M);
}

// Pays a held booking: price x units in the chosen currency (USD when that one is not offered),
// first from the user's credit when shouldUseCredit, the rest charged to paymentCardId.
Parse.Cloud.define('createTransaction', async (request) => {
  const user = requireUser(request);
  const { bookingId, paymentCardId, shouldUseCredit } = request.params;
  return withLock('user:' + user.id, async () => {
    const booking = await ownBooking(user, bookingId);
    if (booking.get('status') === 'transacted') return { transactionId: pointerId(booking, 'transaction') };
    if (booking.get('status') !== 'held') fail('This reservation is no longer held; please reserve again.');
    if (booking.get('holdExpiresAt') < new Date()) {
      await release(booking);
      fail('Your reservation has expired.');
    }
    const inventory = booking.get('inventory');
    const prices = inventory.get('currencies') || {};
    let currency = String(request.params.currency || '').toUpperCase();
    if (!(prices[currency] >= 0)) currency = 'USD';
    const unitPrice = prices[currency] >= 0 ? prices[currency] : inventory.get('price');
    const total = unitPrice * booking.get('units');

    const credits = shouldUseCredit === true
      ? await new Parse.Query('LBCredit').equalTo('user', user).greaterThan('remainingValue', 0).ascending('createdAt').find(M)
      : [];
    const creditAvailable = credits.reduce((sum, c) => sum + c.get('remainingValue'), 0);
    const creditUsed = round2(Math.min(creditAvailable, total));
    const cardAmount = round2(total - creditUsed);

    const transaction = new Parse.Object('LBTransaction');
    transaction.set({
      user, booking, amount: total, currency, creditUsed, cardAmount, useCredit: shouldUseCredit === true,
      description: inventory.get('Description'), transactionType: 'booking',
    });
    transaction.setACL(ownerACL(user, false));

    if (cardAmount > 0) {
      const card = paymentCardId
        ? await new Parse.Query('LBPaymentCard').equalTo('objectId', paymentCardId).first(M)
        : null;
      if (!card || pointerId(card, 'Owner') !== user.id) {
        await release(booking);
        fail(paymentCardId ? 'No such payment card.' : 'Please choose a payment card.');
      }
      const charge = await billing.charge(card, cardAmount, currency, inventory.get('Description'));
      transaction.set({ paymentCard: card, paymentConfirmation: charge.chargeId });
      if (!charge.paid) {
        transaction.set('status', STATUS_DECLINED);
        await transaction.save(null, M);
        await release(booking);
        fail('Your card was declined.');
      }
    }

    let left = creditUsed;
    const debits = [];
    for (const credit of credits) {
      if (left <= 0) break;
      const take = round2(Math.min(credit.get('remainingValue'), left));
      credit.set('remainingValue', round2(credit.get('remainingValue') - take));
      debits.push({ creditId: credit.id, amount: take });
      left = round2(left - take);
    }
    await Parse.Object.saveAll(credits, M);
    transaction.set({ status: STATUS_SUCCESS, creditDebits: debits });
    await transaction.save(null, M);
    booking.set({ status: 'transacted', transaction });
    await booking.save(null, M);
    return { transactionId: transaction.id };
  });
});

async function ownTransaction(user, transactionId) {
  const transaction = await new Parse.Query('LBTransaction').include('booking').equalTo('objectId', transactionId).first(M);
  if (!transaction || pointerId(transaction, 'user') !== user.id) fail('No such transaction.');
  return transaction;
}

// Undoes a paid, not yet confirmed transaction: refunds card and credit, releases the hold.
Parse.Cloud.define('cancelTransaction', async (request) => {
  const user = requireUser(request);
  return withLock('user:' + user.id, async () => {
    const transaction = await ownTransaction(user, request.params.transactionId);
    const booking = transaction.get('booking');
    if (transaction.get('status') === STATUS_SUCCESS) {
      if (booking.get('status') === 'confirmed') fail('This booking is confirmed and can no longer be cancelled.');
      if (transaction.get('paymentConfirmation')) await billing.refund(transaction.get('paymentConfirmation'));
      for (const debit of transaction.get('creditDebits') || []) {
        const credit = await new Parse.Query('LBCredit').get(debit.creditId, M);
        credit.set('remainingValue', round2(credit.get('remainingValue') + debit.amount));
        await credit.save(null, M);
      }
      await release(booking);
    }
    transaction.set('status', STATUS_CANCELLED);
    await transaction.save(null, M);
    return { transactionId: transaction.id, status: STATUS_CANCELLED };
  });
});

// One LBBookingOrder per paid transaction; asking again returns the same order.
Parse.Cloud.define('confirmBooking', async (request) => {
  const user = requireUser(request);
  const transaction = await ownTransaction(user, request.params.transactionId);
  if (transaction.get('status') !== STATUS_SUCCESS) fail('This transaction is not paid.');
  return withLock('confirm:' + transaction.id, async () => {
    const existing = await new Parse.Query('LBBookingOrder').equalTo('transaction', transaction).first(M);
    if (existing) return existing;
    const booking = transaction.get('booking');
    const inventory = await booking.get('inventory').fetch(M);
    const lounge = await new Parse.Query('LBLounge').equalTo('BookingLoungeId', booking.get('bookingLoungeId')).first(M);
    const confirmationId = 'PT' + randomCode(8);
    const fullName = [request.user.get('firstName'), request.user.get('lastName')].filter((s) => s).join(' ');
    const order = new Parse.Object('LBBookingOrder');
    order.set({
      data: {
        reserveTime: booking.createdAt,
        codes: (inventory.get('codeTypes') || ['QRCode']).map((type) => ({ type, data: confirmationId })),
        fullName,
        units: booking.get('units'),
        loungeId: booking.get('bookingLoungeId'),
        loungeName: lounge ? lounge.get('Name') : inventory.get('Description'),
        bookingType: { type: inventory.get('bookingType'), description: inventory.get('Description') },
      },
      confirmationId,
      transaction: ptr(transaction),
      user,
    });
    order.setACL(ownerACL(user, false));
    await order.save(null, M);
    booking.set({ status: 'confirmed', order });
    await booking.save(null, M);
    return order;
  });
});

/* ------------------------------------------------------------------ payment cards */

// Turns a card token of ../stripe.js into the user's LBPaymentCard; the user's first card is default.
Parse.Cloud.define('query_payments_registerCreditCard', async (request) => {
  const user = requireUser(request);
  const { cardToken, label, userId } = request.params;
  if (userId && userId !== user.id) fail('The card must be registered by its owner.');
  let card;
  try {
    card = await stripe.useToken(cardToken);
  } catch (e) {
    fail(e.message);
  }
  return withLock('cards:' + user.id, async () => {
    const cards = await new Parse.Query('LBPaymentCard').equalTo('Owner', user).find(M);
    const walletLabel = (l) => l === 'ANDROID PAY' || l === 'Apple Pay';
    const isFirst = !walletLabel(label) && !cards.some((c) => !walletLabel(c.get('Label')));
    const paymentCard = new Parse.Object('LBPaymentCard');
    paymentCard.set({
      Owner: user,
      Label: label || card.brand,
      last4: card.last4,
      Type: card.brand,
      ExpMonth: card.exp_month,
      ExpYear: card.exp_year,
      Country: card.country,
      cvc_check: card.cvc_check,
      Fingerprint: card.fingerprint,
      stripeToken: cardToken,
      stripeCardId: card.id,
      Default: isFirst,
    });
    paymentCard.setACL(ownerACL(user, true));
    await paymentCard.save(null, M);
    return paymentCard;
  });
});

// Makes one of the owner's cards the default and clears the flag on the others.
Parse.Cloud.define('query_payments_setDefaultCreditCard', async (request) => {
  const user = requireUser(request);
  const { objectId, owner } = request.params;
  if (owner && owner !== user.id) fail('No such card.');
  return withLock('cards:' + user.id, async () => {
    const card = await new Parse.Query('LBPaymentCard').equalTo('objectId', objectId).first(M);
    if (!card || pointerId(card, 'Owner') !== user.id) fail('No such card.');
    const others = await new Parse.Query('LBPaymentCard').equalTo('Owner', user).equalTo('Default', true).notEqualTo('objectId', card.id).find(M);
    others.forEach((c) => c.set('Default', false));
    card.set('Default', true);
    await Parse.Object.saveAll(others.concat(card), M);
    return card;
  });
});

/* ------------------------------------------------------------------ device linking */

// "Sends" a 4-digit code to the owner of emailAddress: the code is logged and kept in LBLinkCode.
Parse.Cloud.define('linkUserAttempt', async (request) => {
  const { installationId } = request.params;
  const email = String(request.params.emailAddress || '').trim().toLowerCase();
  const owner = await new Parse.Query(Parse.User).equalTo('email', email).first(M);
  if (!installationId || !owner) fail('No account uses this email address.');
  const pending = await new Parse.Query('LBLinkCode').equalTo('installationId', installationId).equalTo('used', false).find(M);
  pending.forEach((p) => p.set('used', true));
  await Parse.Object.saveAll(pending, M);
  const code = String(crypto.randomInt(0, 10000)).padStart(4, '0');
  const row = new Parse.Object('LBLinkCode');
  row.set({ installationId, email, user: owner, code, attempts: 0, used: false, expiresAt: new Date(Date.now() + LINK_CODE_MINUTES * 60000) });
  row.setACL(new Parse.ACL());
  await row.save(null, M);
  console.log('[linkUserAttempt] code ' + code + ' sent to ' + email + ' for installation ' + installationId);
  return { sent: true };
});

// Checks the code sent for this installation; wrong -> refused, expired -> error 5202.
async function verifyLinkCode(params) {
  const row = await new Parse.Query('LBLinkCode').equalTo('installationId', params.installationId)
    .equalTo('used', false).descending('createdAt').first(M);
  if (!row) fail('No verification code is pending for this device.');
  if (row.get('expiresAt') < new Date()) {
    row.set('used', true);
    await row.save(null, M);
    fail('The verification code has expired.', 5202);
  }
  if (String(params.code) !== row.get('code')) {
    row.increment('attempts');
    if (row.get('attempts') >= 5) row.set('used', true);
    await row.save(null, M);
    fail('Invalid verification code.');
  }
  row.set('used', true);
  await row.save(null, M);
  const user = row.get('user');
  const installation = await new Parse.Query(Parse.Installation).equalTo('objectId', params.installationId).first(M);
  if (installation) {
    installation.set('user', user);
    await installation.save(null, M);
  }
  return { user, installation };
}

// A session of the account the code was sent for.
Parse.Cloud.define('getUserSessionToken', async (request) => {
  const { user, installation } = await verifyLinkCode(request.params);
  const sessionToken = 'r:' + crypto.randomBytes(16).toString('hex');
  const session = {
    sessionToken,
    user: { __type: 'Pointer', className: '_User', objectId: user.id },
    createdWith: { action: 'login', authProvider: 'password' },
    expiresAt: { __type: 'Date', iso: new Date(Date.now() + 365 * 86400000).toISOString() },
  };
  if (installation && installation.get('installationId')) session.installationId = installation.get('installationId');
  const res = await fetch(Parse.serverURL.replace(/\/$/, '') + '/sessions', {
    method: 'POST',
    headers: { 'X-Parse-Application-Id': Parse.applicationId, 'X-Parse-Master-Key': Parse.masterKey, 'Content-Type': 'application/json' },
    body: JSON.stringify(session),
  });
  if (!res.ok) fail('Could not open a session: ' + (await res.text()));
  return { sessionToken };
});

// Older flow: links the installation to the account; the app then logs in itself.
Parse.Cloud.define('linkUserComplete', async (request) => {
  await verifyLinkCode(request.params);
  return { linked: true };
});

/* ------------------------------------------------------------------ social */

// Records a share of a lounge / check-in; posting to the networks is a stand-in (logged only).
Parse.Cloud.define('query_shareFunction', async (request) => {
  const user = requireUser(request);
  const params = request.params;
  const networks = ['twitter', 'facebook', 'foursquare', 'linkedin'].filter((n) => params[n]);
  if (!networks.length) fail('Nothing to share to.');
  const lounge = await new Parse.Query('LBLounge').equalTo('objectId', params.lounge_id).first(M);
  if (!lounge) fail('No such lounge.');
  const share = new Parse.Object('LBShare');
  share.set({ user, lounge: ptr(lounge), message: params.message || '', networks, status: 'posted' });
  if (params.checkin_id) share.set('checkIn', Parse.Object.extend('LBCheckIn').createWithoutData(params.checkin_id));
  share.setACL(ownerACL(user, false));
  await share.save(null, M);
  console.log('[query_shareFunction] ' + user.id + ' shared ' + lounge.id + ' to ' + networks.join(', '));
  return share;
});

// One vote (+1 / -1) per user and review; the review's Upvotes / Downvotes follow.
Parse.Cloud.define('addLoungeVote', async (request) => {
  const user = requireUser(request);
  const value = request.params.voteValue;
  if (value !== 1 && value !== -1) fail('voteValue must be 1 or -1.');
  const reviewId = request.params.reviewId;
  return withLock('vote:' + reviewId, async () => {
    const review = await new Parse.Query('LBReview').equalTo('objectId', reviewId).first(M);
    if (!review) fail('No such review.');
    let vote = await new Parse.Query('LBVoteReview').equalTo('Review', reviewId).equalTo('User', user.id).first(M);
    if (vote && vote.get('Value') === value) return vote;
    if (vote) {
      review.increment(vote.get('Value') === 1 ? 'Upvotes' : 'Downvotes', -1);
    } else {
      vote = new Parse.Object('LBVoteReview');
      vote.set({ Review: reviewId, User: user.id });
      vote.setACL(ownerACL(user, false));
    }
    vote.set('Value', value);
    review.increment(value === 1 ? 'Upvotes' : 'Downvotes', 1);
    await review.save(null, M);
    await vote.save(null, M);
    return vote;
  });
});

/* ------------------------------------------------------------------ write guards */

// Rows of these classes are written by the functions above (or by tests with the master key) only,
// so an app client cannot make itself credit, a paid transaction, an order or a billing approval.
['LBInventory', 'LBBooking', 'LBTransaction', 'LBBookingOrder', 'LBCredit', 'LBCreditCode', 'LBBillingApproval',
  'LBBillingCharge', 'LBStripeToken', 'LBLinkCode', 'LBShare', 'LBVoteReview'].forEach((className) => {
  Parse.Cloud.beforeSave(className, (request) => {
    if (!request.master) fail(className + ' is written by the server only.', Parse.Error.OPERATION_FORBIDDEN);
  });
});

// Reviews are read by every user: the app's default ACL leaves a saved review readable by its
// author only, so public read is added here (writing stays with the author).
Parse.Cloud.beforeSave('LBReview', (request) => {
  const acl = request.object.getACL() || new Parse.ACL();
  acl.setPublicReadAccess(true);
  request.object.setACL(acl);
});

// Cards are made by query_payments_registerCreditCard; their owner may only change Default and Label.
Parse.Cloud.beforeSave('LBPaymentCard', (request) => {
  if (request.master) return;
  if (!request.original) fail('Cards are registered through query_payments_registerCreditCard.', Parse.Error.OPERATION_FORBIDDEN);
  const changed = request.object.dirtyKeys().filter((k) => k !== 'Default' && k !== 'Label');
  if (changed.length) fail('Only Default and Label of a card can be changed.', Parse.Error.OPERATION_FORBIDDEN);
});
