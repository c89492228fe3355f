userSession.roles.contains('Accountant')
