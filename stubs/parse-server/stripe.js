// Stand-in for the card-tokenising payment service (Stripe's REST API) that stripe-java's
// Token.create talks to once the app calls Stripe.overrideApiBase(<this mount>).
// It answers POST /v1/tokens (form fields card[number], card[exp_month], card[exp_year],
// card[cvc], ...) with a Stripe-shaped token object, refuses a number that fails the Luhn check or
// a past expiry with a 402 card_error as the real service does, and keeps each token's card
// details in the server class LBStripeToken (master key only) for query_payments_registerCreditCard.
// It never moves money: charges are the business of billing.js.
const crypto = require('crypto');
const express = require('express');

const router = express.Router();
router.use(express.urlencoded({ extended: true }));

function randomId(prefix) {
  const chars = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789';
  let s = prefix;
  for (const b of crypto.randomBytes(24)) s += chars[b % chars.length];
  return s;
}

function luhnValid(number) {
  let sum = 0;
  for (let i = 0; i < number.length; i++) {
    let d = number.charCodeAt(number.length - 1 - i) - 48;
    if (i % 2 === 1) {
      d *= 2;
      if (d > 9) d -= 9;
    }
    sum += d;
  }
  return sum % 10 === 0;
}

function brandOf(number) {
  if (/^4/.test(number)) return 'Visa';
  if (/^(5[1-5]|2[2-7])/.test(number)) return 'MasterCard';
  if (/^3[47]/.test(number)) return 'American Express';
  if (/^(6011|65|64[4-9])/.test(number)) return 'Discover';
  if (/^35/.test(number)) return 'JCB';
  if (/^3(0[0-5]|[68])/.test(number)) return 'Diners Club';
  return 'Unknown';
}

function cardError(res, code, param, message) {
  res.status(402).json({ error: { type: 'card_error', code, param, message } });
}

function requestError(res, status, message, param) {
  res.status(status).json({ error: { type: 'invalid_request_error', message, param } });
}

function tokenJson(row) {
  return {
    id: row.get('tokenId'),
    object: 'token',
    card: row.get('card'),
    client_ip: null,
    created: Math.floor(row.createdAt.getTime() / 1000),
    livemode: false,
    type: 'card',
    used: row.get('used') === true,
  };
}

// Like the real service, every call needs an API key (stripe-java sends it as a Bearer token).
router.use((req, res, next) => {
  if (!/^Bearer \S+/.test(req.get('Authorization') || '')) {
    return requestError(res, 401, 'You did not provide an API key.');
  }
  next();
});

router.post('/v1/tokens', async (req, res) => {
  const card = (req.body && req.body.card) || {};
  const number = String(card.number || '').replace(/[\s-]/g, '');
  if (!number) return requestError(res, 400, 'Missing required param: card[number].', 'card[number]');
  if (!/^\d{12,19}$/.test(number) || !luhnValid(number)) {
    return cardError(res, 'incorrect_number', 'number', 'Your card number is incorrect.');
  }
  const month = parseInt(card.exp_month, 10);
  let year = parseInt(card.exp_year, 10);
  if (!(month >= 1 && month <= 12)) {
    return cardError(res, 'invalid_expiry_month', 'exp_month', "Your card's expiration month is invalid.");
  }
  if (year < 100) year += 2000;
  const now = new Date();
  if (!(year >= now.getUTCFullYear())) {
    return cardError(res, 'invalid_expiry_year', 'exp_year', "Your card's expiration year is invalid.");
  }
  if (year === now.getUTCFullYear() && month < now.getUTCMonth() + 1) {
    return cardError(res, 'invalid_expiry_month', 'exp_month', "Your card's expiration month is invalid.");
  }
  const brand = brandOf(number);
  let cvcCheck = null;
  if (card.cvc !== undefined && card.cvc !== '') {
    const cvcLength = brand === 'American Express' ? 4 : 3;
    if (!new RegExp('^\\d{' + cvcLength + '}$').test(String(card.cvc))) {
      return cardError(res, 'invalid_cvc', 'cvc', "Your card's security code is invalid.");
    }
    cvcCheck = 'unchecked';
  }
  const details = {
    id: randomId('card_'),
    object: 'card',
    address_city: card.address_city || null,
    address_country: card.address_country || null,
    address_line1: card.address_line1 || null,
    address_zip: card.address_zip || null,
    brand,
    country: card.address_country || 'US',
    cvc_check: cvcCheck,
    exp_month: month,
    exp_year: year,
    fingerprint: crypto.createHash('sha256').update(number).digest('hex').substring(0, 16),
    funding: 'credit',
    last4: number.slice(-4),
    name: card.name || null,
    metadata: {},
  };
  try {
    const row = new Parse.Object('LBStripeToken');
    row.set({ tokenId: randomId('tok_'), card: details, used: false });
    row.setACL(new Parse.ACL());
    await row.save(null, { useMasterKey: true });
    res.json(tokenJson(row));
  } catch (e) {
    res.status(500).json({ error: { type: 'api_error', message: e.message } });
  }
});

router.use((req, res) => requestError(res, 404, 'Unrecognized request URL (' + req.method + ': ' + req.path + ').'));

// For cloud code: the card behind an unused token, which is then marked used (tokens are single-use).
async function useToken(tokenId) {
  const row = await new Parse.Query('LBStripeToken').equalTo('tokenId', tokenId).first({ useMasterKey: true });
  if (!row) throw new Error('No such token: ' + tokenId);
  if (row.get('used')) throw new Error('You cannot use a Stripe token more than once: ' + tokenId);
  row.set('used', true);
  await row.save(null, { useMasterKey: true });
  return row.get('card');
}

module.exports = { router, useToken };
